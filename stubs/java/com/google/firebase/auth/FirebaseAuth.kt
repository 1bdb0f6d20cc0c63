// Plain stand-in for Firebase Authentication, a sign-in service: every anonymous sign-in succeeds.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {

    fun signInAnonymously(): Task<AuthResult> = Tasks.forResult(AuthResult())

    companion object {
        private val instance = FirebaseAuth()

        fun getInstance(): FirebaseAuth = instance
    }
}

class AuthResult
