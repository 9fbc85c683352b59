/*
 * Packs len bytes of data into SHUT request frames in one buffer, built by the constructor. Each
 * frame adds three bytes to its data, so getSendLen equals the buffer length.
 */
package brasanex.shut.com;

import brasanex.shut.imp.ShutTool;

/**
 * SHUT送信フレームの作成。
 * フレーム: [種別][データ長(上位・下位ニブル同値)][データ...][チェックサム]。
 * 種別は要求(0x01)で、最後のフレームにはflag(0x80)を加える。
 * 8バイトを超えるデータは8バイトずつのフレームに分け、連続して並べる。
 */
public class ShutSendData
{
	/** 要求フレームの種別 */
	public static final int TYPE_REQUEST = 0x01;
	/** 1フレームの最大データ長 */
	public static final int MAX_FRAME_DATA = 8;

	private byte[] sendData;
	private int sendLen;

	/**
	 * @param data 送信データ
	 * @param len 送信データ長
	 * @param flag 最後のフレームに付けるフラグ(128で終了フレーム、0で後続あり)
	 */
	public ShutSendData(byte[] data, int len, int flag)
	{
		// At least one frame, so len 0 still yields a 3-byte frame; len 20 yields frames of 8, 8
		// and 4 bytes in 29 bytes.
		int frames = Math.max(1, (len + MAX_FRAME_DATA - 1) / MAX_FRAME_DATA);
		sendData = new byte[len + frames * 3];
		int pos = 0;
		int off = 0;
		for (int f = 0; f < frames; f++)
		{
			int n = Math.min(MAX_FRAME_DATA, len - off);
			boolean last = (f == frames - 1);
			sendData[pos] = (byte) (TYPE_REQUEST | (last ? flag : 0));
			// Example: n=5 gives 0x55.
			sendData[pos + 1] = (byte) ((n << 4) | n);
			System.arraycopy(data, off, sendData, pos + 2, n);
			sendData[pos + 2 + n] = ShutTool.calcCheckSum(sendData, pos + 2, n);
			pos += n + 3;
			off += n;
		}
		sendLen = pos;
	}

	public byte[] getSendData()
	{
		return sendData;
	}

	public int getSendLen()
	{
		return sendLen;
	}
}
