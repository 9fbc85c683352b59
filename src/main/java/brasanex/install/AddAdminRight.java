/*
 * Patches an executable's embedded manifest in place so that its requested execution level becomes
 * requireAdministrator. For each file, readMarkData scans the bytes in chunks for the span from
 * "<assembly " through "</assembly>", recording its file offsets and copying it into markBuf.
 * changedMarkData then rewrites the level in that copy and drops repeated tabs or spaces so the
 * byte count stays the same, and writeMarkData writes the copy back at the same offset. The three
 * calls must run in this order on one instance, because they share markBuf, markLen and
 * fileMarkStart.
 */
package brasanex.install;

import java.io.FileInputStream;
import java.io.RandomAccessFile;

import brasanex.log.Debug;
import brasanex.tool.Strtool;
import brasanex.tool.Tool;

/**
 * change from asInvoker, highestAvailable to requireAdministrator
 */

public class AddAdminRight {
    

    /**
     * assembly xmlns="urn:schemas-microsoft-com:asm.v1"
     * 
     * 
     * <!-- Identify the application security requirements. 
      <requestedPrivileges>
      <requestedExecutionLevel level="asInvoker" uiAccess="false"/>
      </requestedPrivileges>
      -->
or
    <requestedPrivileges>
      <requestedExecutionLevel level="requireAdministrator" uiAccess="false"></requestedExecutionLevel>
    </requestedPrivileges>

     */
    private static final String MARK_START = "<assembly ";
    private static final String MARK_END = "</assembly>";
    /**
     * The quotes are part of each search string, so only a quoted attribute value matches and not
     * the same word appearing elsewhere in the text.
     */
    private static final String RIGHT_GEN = "\"asInvoker\"";
    private static final String RIGHT_HIGH = "\"highestAvailable\"";
    private static final String RIGHT_ADMIN = "\"requireAdministrator\"";

    /**
     * Status codes returned by changedMarkData and tested in addAdminOneFile.
     */
    private static final int ADMIN_READY = 0;
    private static final int ADMIN_CHANGED = 1;
    private static final int ADMIN_NO = 2;

    private static final int BUFFER_LEN = 8192;
    /**
     * This many bytes of each chunk carry over to the front of the next one, so a mark split
     * across a chunk boundary is still found whole.
     */
    private static final int SUB_LEN = 16; // must > the MARK length !

    /**
     * @param args   file names
     */
    public static void main(String[] args) {
        // With no arguments the process exits with status -1; otherwise each file is handled on
        // its own, and an exception in one file is printed and the loop goes on to the next.
        if (args.length < 1) {
            System.out.println("command example: AddAdminRight myrun.exe"); //$NON-NLS-1$
            System.exit(-1);
        }

        // change the original rights of every given file to administrator rights
        for (int i = 0; i<args.length; i++) {
            String pathFile = args[i];
            try {
                addAdminOneFile(pathFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }
    
    public static boolean addAdminOneFile(String pathFile) throws Exception {
        AddAdminRight admin = new AddAdminRight(pathFile);
        if (!admin.readMarkData()) {
                Debug.out.println("no right level in the file=" + pathFile); //$NON-NLS-1$
            return false;
        }
        // The file is opened for writing only when the text really changed; if it is already admin
        // or no room could be freed, it is left untouched.
        int adminStatus = admin.changedMarkData();
        if (adminStatus == ADMIN_CHANGED) {
            admin.writeMarkData();
            Debug.out.println("change to admin OK"); //$NON-NLS-1$
        } else if (adminStatus == ADMIN_NO) {
                Debug.out.println("change to admin error, may no more 0x20, 0x09"); //$NON-NLS-1$
            return false;
        } else {
            Debug.out.println("already admin"); //$NON-NLS-1$
        }
        
        return true;
    }

    /**
     * Absolute byte offsets in the file, with -1 meaning not found yet; fileMarkEnd is exclusive.
     */
    private int fileMarkStart = -1;
    private int fileMarkEnd = -1;
    private String pathFile;

    /**
     * Bytes 0..SUB_LEN hold the tail of the previous chunk, and the new chunk is read in after
     * them.
     */
    private byte[] tempBuf = new byte[BUFFER_LEN + SUB_LEN]; // read buffer
    /**
     * The whole marked span must fit in BUFFER_LEN bytes.
     */
    private byte[] markBuf = new byte[BUFFER_LEN]; // mark buffer
    private int markLen = 0;

    /**
     * constructor
     * @param pathFile
     */
    private AddAdminRight(String pathFile) {
        this.pathFile = pathFile;
    }

    /**
     * write markBuf (markLen bytes) to the file at fileMarkStart
     * @throws Exception
     */
    private void writeMarkData() throws Exception {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(pathFile, "rw"); //$NON-NLS-1$
            // markLen equals the original span length, so the bytes after the span and the file
            // size are unchanged.
            raf.seek(fileMarkStart);
            raf.write(markBuf, 0, markLen);
        } finally {
            if (raf != null) {
                raf.close();
            }
        }
    }

    /**
     * change the OCTET STREAM in markBuf to new OCTET STREAM, trimming repeated
     * blank space so the length stays the same
     * @return ADMIN_READY, ADMIN_CHANGED, or ADMIN_NO: no more room, trim all blank space, still no room
     * @throws Exception
     */
    private int changedMarkData() throws Exception {
        boolean changedAdmin = false;
        // US-ASCII decodes one char per byte, so text.length() starts equal to markLen.
        String text = new String(markBuf, 0, markLen, "us-ascii"); //$NON-NLS-1$
        if (text.indexOf(RIGHT_GEN) >= 0) {
                Debug.out.println("!!!!replace " + RIGHT_GEN + " with " + RIGHT_ADMIN); //$NON-NLS-1$ //$NON-NLS-2$
            text = text.replaceAll(RIGHT_GEN, RIGHT_ADMIN);
            changedAdmin = true;
        }
        if (text.indexOf(RIGHT_HIGH) >= 0) {
                Debug.out.println("!!!!replace " + RIGHT_HIGH + " with " + RIGHT_ADMIN); //$NON-NLS-1$ //$NON-NLS-2$
            text = text.replaceAll(RIGHT_HIGH, RIGHT_ADMIN);
            changedAdmin = true;
        }
        if (!changedAdmin) {
            return ADMIN_READY; // all ready admin
        }

        int newLen = text.length();
        int oldLen = markLen;
            Debug.out.println("oldLen=" + oldLen + ", newLen=" + newLen); //$NON-NLS-1$ //$NON-NLS-2$
        // This is the number of bytes to remove. For example, "asInvoker" in quotes is 11 chars
        // and "requireAdministrator" in quotes is 22, so each replacement needs 11 bytes trimmed;
        // "highestAvailable" in quotes is 18, so it needs 4.
        int mustTrim = newLen - oldLen;

        byte[] buffer = text.getBytes();
        int copyCount = 0;
        boolean previous09 = false;
        boolean previous20 = false;
        for (int i=0; i<buffer.length; i++) {
            // Only the second and later bytes of a run of tabs or of spaces are dropped, so every
            // run keeps one byte. Four indenting spaces free three bytes.
            if (mustTrim > 0 && previous09 && buffer[i] == 0x09) {
                    Debug.out.println("trim09, index=" + i); //$NON-NLS-1$
                mustTrim --;
                continue;
            }
            if (mustTrim > 0 && previous20 && buffer[i] == 0x20) {
                    Debug.out.println("trim20, index=" + i); //$NON-NLS-1$
                mustTrim --;
                continue;
            }
            // Once mustTrim reaches zero, copyCount ends equal to the old markLen.
            markBuf[copyCount++] = buffer[i];
            if (buffer[i] == 0x09) {
                previous09 = true;
            } else {
                previous09 = false;
            }
            if (buffer[i] == 0x20) {
                previous20 = true;
            } else {
                previous20 = false;
            }
        }
        // markBuf may already be partly overwritten here, but the caller writes nothing in this
        // case.
        if (mustTrim > 0) {
            return ADMIN_NO; // no more 0x20, 0x09 to trim
        }
        return ADMIN_CHANGED;
    }

    /**
     * read the rights octet stream data (from MARK_START to MARK_END) into markBuf
     * @return true if both marks are found
     * @throws Exception
     */
    private boolean readMarkData() throws Exception {
        // Resets state so a new scan starts clean.
        fileMarkStart = -1;
        fileMarkEnd = -1;
        markLen = 0;

        FileInputStream input = null;
        
        int textLen = BUFFER_LEN + SUB_LEN;
        try {
            // move to token
            int curPos = 0;
            input = new FileInputStream(pathFile);
            // curPos always holds the file offset of tempBuf[SUB_LEN].
            int readLen = input.read(tempBuf, SUB_LEN, BUFFER_LEN);
            while (readLen > 0) {
                int markSPos = -1;
                int markEPos = -1;
                // The search covers the carried-over bytes too; on the first pass they are zero
                // bytes and cannot match.
                String text = new String(tempBuf, 0, textLen, "us-ascii"); //$NON-NLS-1$
                if (fileMarkStart < 0) {
                    markSPos = text.indexOf(MARK_START);
                }
                if (fileMarkEnd < 0) {
                    markEPos = text.indexOf(MARK_END);
                    if (markEPos >= 0) {
                        // Makes markEPos point just past "</assembly>", so the copied range
                        // includes the closing tag.
                        markEPos += MARK_END.length();
                    }
                }
                if (markSPos >= 0 && markEPos >= 0) {
                        Debug.out.println("******all find"); //$NON-NLS-1$
                    // Converts a buffer index to a file offset. For example, with curPos 8192 and
                    // markSPos 20, the offset is 8192 + 20 - 16 = 8196.
                    fileMarkStart = curPos + markSPos - SUB_LEN;
                    fileMarkEnd = curPos + markEPos - SUB_LEN;
                    for (int i = markSPos; i < markEPos; i++) {
                        markBuf[markLen++] = tempBuf[i];
                    }
                } else if (markSPos >= 0) {
                        Debug.out.println("******start find"); //$NON-NLS-1$
                    fileMarkStart = curPos + markSPos - SUB_LEN;
                    // The start was found but not the end, so everything to the end of the buffer
                    // is taken, including the bytes that will carry over.
                    for (int i = markSPos; i < textLen; i++) {
                        markBuf[markLen++] = tempBuf[i];
                    }
                } else if (markEPos >= 0) {
                        Debug.out.println("******end find"); //$NON-NLS-1$
                    fileMarkEnd = curPos + markEPos - SUB_LEN;
                    // Starts at SUB_LEN because the carried-over bytes were already copied with
                    // the previous chunk.
                    for (int i = SUB_LEN; i < markEPos; i++) {
                        markBuf[markLen++] = tempBuf[i];
                    }
                }

                if (fileMarkStart >= 0 && fileMarkEnd >= 0) {
                        Debug.out.println(fileMarkStart + "," + fileMarkEnd + "=" + (fileMarkEnd - fileMarkStart)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    logMarkData();
                    return true;
                }

                // continue to find mark
                for (int i = 0; i < SUB_LEN; i++) {
                    // Moves the last SUB_LEN bytes of this chunk to the front before the next
                    // read.
                    tempBuf[i] = tempBuf[i + BUFFER_LEN];
                }
                curPos += readLen;
                readLen = input.read(tempBuf, SUB_LEN, BUFFER_LEN);
            }
        } finally {
            Tool.closeStream(input);
        }
        // Reached at end of file when both marks were not found.
        return false;
    }

    /**
     * Prints the span as text and then as a hex dump of 32 bytes per row, each row led by a
     * counter; it does nothing unless debug is on.
     */
    private void logMarkData() throws Exception {
        if (!Debug.isDebug()) {
            return;
        }

        System.out.println(new String(markBuf, 0, markLen, "us-ascii") + "   len=" + markLen); //$NON-NLS-1$ //$NON-NLS-2$
        int number = 0;
        for (int i = 0; i < markLen; i++) {
            if (i > 0 && i % 32 == 0) {
                System.out.println(""); //$NON-NLS-1$
            }
            if (i == 0 || i % 32 == 0) {
                System.out.print(Strtool.right("00" + number++, 2) + " "); //$NON-NLS-1$ //$NON-NLS-2$
            }
            System.out.print(Strtool.twoHexString(markBuf[i]) + " "); //$NON-NLS-1$
        }
        System.out.println(""); //$NON-NLS-1$
    }

}
