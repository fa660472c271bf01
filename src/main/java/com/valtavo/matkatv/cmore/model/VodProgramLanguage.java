/*
 * The three languages a program can report through VodProgram.getLanguage.
 */
package com.valtavo.matkatv.cmore.model;

public enum VodProgramLanguage {
    ENGLISH,
    FINNISH,
    SWEDISH
}
