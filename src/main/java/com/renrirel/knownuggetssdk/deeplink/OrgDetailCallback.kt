/*
 * Receives the org detail map read from the database node orgs/<key>.
 */
package com.renrirel.knownuggetssdk.deeplink

interface OrgDetailCallback {
    fun onOrgDetailReceived(orgMap: HashMap<String, Any>)
}
