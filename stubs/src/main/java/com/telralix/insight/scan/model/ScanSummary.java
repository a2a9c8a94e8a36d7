// Stand-in for the scanner library: start, end and file count of a scan.
package com.telralix.insight.scan.model;

public class ScanSummary
{
  private long startTime;

  private long endTime;

  private int fileCount;

  public void setStartTime() {
    startTime = System.currentTimeMillis();
  }

  public void setEndTime() {
    endTime = System.currentTimeMillis();
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public int getFileCount() {
    return fileCount;
  }

  public void countFile() {
    fileCount++;
  }
}
