/*
 * Lists the recording states a Program can hold; NULL means none.
 */
package com.valtavo.matkatv.data;

public enum ProgramStatus {
    RECORDED,
    SCHEDULED,
    RECORDING,
    RECORDINGFAILED,
    REQUEST_SENT,
    NULL
}
