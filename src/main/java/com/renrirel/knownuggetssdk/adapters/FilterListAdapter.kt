/*
 * ArrayAdapter of ConfigLocation items with no overrides, so rows use ArrayAdapter's default
 * rendering.
 */
package com.renrirel.knownuggetssdk.adapters

import android.content.Context
import android.widget.ArrayAdapter

import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation

class FilterListAdapter(context: Context, resource: Int) : ArrayAdapter<ConfigLocation>(context, resource)
