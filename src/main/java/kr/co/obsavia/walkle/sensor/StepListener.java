/*
 * Callback interface for step detection; onStep delivers a step count.
 */
package kr.co.obsavia.walkle.sensor;

public interface StepListener
{
	public void passValue();
	public void onStep(int numSteps);
}
