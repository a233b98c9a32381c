package com.renrirel.knownuggets.service.activities.onBoarding

import com.google.firebase.FirebaseApp
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggets.service.Session
import server.Backend

/**
 * Test support: Firebase started as the manifest does, the user of [PHONE] listed for org1 (as the
 * sign-in backend keeps users), and the backend stand-in answering on the default and org databases.
 * No session yet.
 */
object SignInBackend {
    const val PHONE = Session.PHONE

    fun start(): FirebaseDatabase {
        val database = Session.startFirebase()
        database.reference.child("userOrgs/phones/$PHONE").setValue(mapOf(
            "email" to "ana@example.com",
            "orgs" to listOf(mapOf("orgId" to Session.ORG, "env" to "prod", "orgName" to "Acme",
                "isPrimary" to true)),
            "envs" to mapOf("prod" to mapOf("databaseUrl" to Session.DB_URL, "apiKey" to "key-1",
                "appId" to "1:1:android:1", "projectId" to "acme", "storageBucket" to "acme.local",
                "senderId" to "1")),
        ))
        Backend.attach(FirebaseDatabase.getInstance(FirebaseApp.getInstance(), Session.DB_URL))
        Session.idle()
        return database
    }
}
