/*
 * Encodes str as UTF-8 and builds a payload with a nine-byte prefix, then passes it to ComSet. The
 * encoded byte count is stored little-endian in bytes 7 and 8. Byte 3 holds the total length minus
 * 4, kept to eight bits. For example, "ab" gives an 11-byte buffer with byte 3 equal to 7, sent as
 * an 8-byte chunk followed by a 3-byte chunk.
 */
package brasanex.shut.com.copi;

import java.nio.charset.StandardCharsets;

import brasanex.shut.ConstShut;
import brasanex.shut.parser.ConstDescriptor;

public class ComSetCopiString extends ComSet implements ConstShut,ConstDescriptor
{

  private byte[] buffer;

  public ComSetCopiString(int pid,String str)
  {
    super(0xff);

    byte[] bb = str.getBytes(StandardCharsets.UTF_8);
    int len = bb.length;
    buffer = new byte[9+len];
    buffer[0]=(byte)0xff;
    buffer[1]=1;
    buffer[2]=0x11;
    buffer[3]=(byte)(buffer.length-4);
    buffer[4]=(byte)(pid&0xff);
    buffer[5]=(byte)(pid>>8);
    buffer[6]=(byte)0xff;
    buffer[7]=(byte)(len&0xff);
    buffer[8]=(byte)(len>>8);
    System.arraycopy(bb,0,buffer,9,len);
    initCommandBuffer(buffer);
  }

}
