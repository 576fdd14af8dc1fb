/*
 * Pairs an output ID with the bytes to send and a countDown flag. Each field is set once in a
 * constructor, and the two-argument constructor leaves countDown false.
 */
package com.bixolon.mpos.service;

public class PrintJob
{
	private final int    outputID;
	private final byte[] output;
	private final boolean countDown;

	public PrintJob(int outputID, byte[] output)
	{
		this.outputID = outputID;
		this.output = output;
		countDown = false;
	}
	
	public PrintJob(int outputID, byte[] output, boolean countDown)
	{
		this.outputID = outputID;
		this.output = output;
		this.countDown = countDown;
	}

	public byte[] getOutput()
	{
		return output;
	}

	public int getOutputID()
	{
		return outputID;
	}
	
	public boolean isCountDown()
	{
		return countDown;
	}
}
