/*
 * Mutable holder pairing a program with a counter title and a counter date. Each is set on its own
 * through setters after the empty constructor, and any field left unset reads as null.
 */
package com.valtavo.matkatv.cmore.model;

import java.util.Date;

public class FormulaComponents {

  private VodProgram program;

  private String counterTitle;

  private Date counterDate;

  public FormulaComponents() {
  }

  public VodProgram getProgram() {
    return program;
  }

  public void setProgram(VodProgram program) {
    this.program = program;
  }

  public String getCounterTitle() {
    return counterTitle;
  }

  public void setCounterTitle(String counterTitle) {
    this.counterTitle = counterTitle;
  }

  public Date getCounterDate() {
    return counterDate;
  }

  public void setCounterDate(Date counterDate) {
    this.counterDate = counterDate;
  }
}
