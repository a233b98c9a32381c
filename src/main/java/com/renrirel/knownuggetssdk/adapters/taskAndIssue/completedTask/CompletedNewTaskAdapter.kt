/*
 * Declares a class with no members and no supertype.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.completedTask

class CompletedNewTaskAdapter
