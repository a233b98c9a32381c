package com.renrirel.knownuggets.service;

import androidx.databinding.BindingBuildInfo;

/**
 * Marker class for data binding code generation; it plays no part in the application flow.
 */
@BindingBuildInfo
public class DataBindingTriggerClass {
}
