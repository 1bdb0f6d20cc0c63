// Stand-in for Cloud Firestore, which no registry serves: collections kept in memory, each added
// document under a generated id.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.UUID

class FirebaseFirestore private constructor() {
    private val collections = HashMap<String, CollectionReference>()

    fun collection(path: String): CollectionReference = collections.getOrPut(path) { CollectionReference() }

    companion object {
        private val instance = FirebaseFirestore()

        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference {
    /** The documents added so far, by id. */
    val documents = LinkedHashMap<String, Map<String, Any>>()

    fun add(data: Map<String, Any>): Task<DocumentReference> {
        val id = UUID.randomUUID().toString().replace("-", "").substring(0, 20)
        documents[id] = HashMap(data)
        return Tasks.forResult(DocumentReference(id))
    }
}

class DocumentReference(val id: String)
