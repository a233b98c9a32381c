/*
 * Declares an empty class with no members and no constructor parameters.
 */
package com.renrirel.knownuggetssdk.views.tasknew.paginationHelper

class TaskListPagingSource(
)
