// Stand-in for Firebase Instance ID, which no registry serves: one token, made once and kept.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.UUID

class FirebaseInstanceId private constructor() {
    private val token = UUID.randomUUID().toString()

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(token))

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance(): FirebaseInstanceId = instance
    }
}

class InstanceIdResult(val token: String)
