/*
 * Gives the directions an adapter works in: BOTH counts as both input and output, and isBoth is
 * true only for BOTH.
 */
package de.lanritro.xe.adapter;

public enum AdapterType 
{
	INPUT(true, false), BOTH(true, true), OUTPUT(false, true);
	
	private final boolean in, out;
	
	private AdapterType(boolean in, boolean out)
	{
		this.in=in;
		this.out=out;
	}
	
	public boolean isInput()
	{ return in; }
	
	public boolean isOutput()
	{ return out; }
	
	public boolean isBoth()
	{ if(in && out) return true; else return false;}
}
