/*
 * Declares an empty abstract class that holds no state or behavior.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.ui.screen;

public abstract class LightScreenBase
{
}
