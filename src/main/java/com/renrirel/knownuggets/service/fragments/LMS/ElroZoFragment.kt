package com.renrirel.knownuggets.service.fragments.LMS

/**
 * File-private keys; only code in this file can read or write them.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
