/*
 * Mutable reply record whose flags and offset decide the next update step.
 */
package com.dornevia.falcon.service.hearigaids.firmware;

public class WriteResult {
    public boolean ready;
    public boolean accepted;
    public boolean acknowledged;
    public int offset;
    public boolean chunkWritten;
}
