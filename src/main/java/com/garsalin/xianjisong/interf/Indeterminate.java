/*
 * Lets a progress view take an animation speed scale.
 */
package com.garsalin.xianjisong.interf;

public interface Indeterminate {
	void setAnimationSpeed(float scale);
}
