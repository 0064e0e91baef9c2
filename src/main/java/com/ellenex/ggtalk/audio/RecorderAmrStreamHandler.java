package com.ellenex.ggtalk.audio;

/**
 * Receives a recording as it is made, chunk by chunk, in AMR-NB (the first chunk starts with the
 * "#!AMR\n" header). Called on the main thread.
 */
public interface RecorderAmrStreamHandler {
    /**
     * @param a_nId     offset of this chunk in the stream, 0 for the first
     * @param bytBuff   the chunk
     * @param nSize     bytes in the chunk
     * @param isMoreBAO 1 while more chunks follow, 0 for the last one
     */
    int GetStreamData(int a_nId, byte[] bytBuff, int nSize, int isMoreBAO);
}
