/*
 * Exposes the app-specific C2D_MESSAGE permission name as a string constant.
 */
package kr.co.obsavia.walkle;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "kr.co.obsavia.walkle.permission.C2D_MESSAGE";
	}
}
