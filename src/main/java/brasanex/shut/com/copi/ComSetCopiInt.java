/*
 * Builds a nine-byte payload holding a pid and the low 16 bits of intval, each stored low byte
 * first, and passes it to ComSet. Byte 3 is the length minus 4, which is 5. For example, intval
 * 300 gives bytes 0x2C and 0x01.
 */
package brasanex.shut.com.copi;

import brasanex.shut.ConstShut;
import brasanex.shut.parser.ConstDescriptor;

public class ComSetCopiInt extends ComSet implements ConstShut,ConstDescriptor
{

  public ComSetCopiInt(int pid,int intval)
  {
    super(0xff);
    byte[] buffer = new byte[9];
    buffer[0]=(byte)0xff;
    buffer[1]=1;
    buffer[2]=0x11;
    buffer[3]=(byte)(buffer.length-4);
    buffer[4]=(byte)(pid&0xff);
    buffer[5]=(byte)(pid>>8);
    buffer[6]=(byte)0x80;

    for (int k=0;k<2;k++) {
      buffer[7+k]=(byte)((intval>>(8*k))&0xff);
    }
    initCommandBuffer(buffer);
  }

}
