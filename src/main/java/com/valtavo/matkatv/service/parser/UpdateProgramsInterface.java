/*
 * Callbacks receiving a parsed program list and whether loading finished successfully.
 */
package com.valtavo.matkatv.service.parser;

import com.valtavo.matkatv.data.Program;

import java.util.List;

public interface UpdateProgramsInterface {
	void updatePrograms(List<Program> programs);
	void updateReady(boolean ready);
}
