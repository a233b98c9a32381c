/*
 * Declares an empty class with no fields or methods.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.model;

public class CustomTokenResponse {
}
