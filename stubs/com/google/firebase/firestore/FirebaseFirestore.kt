// Stand-in for Cloud Firestore: one in-memory store for the process, with the calls the presenters make.
// Objects are mapped to fields by reflection and back through their no-argument constructors.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.WildcardType
import java.util.UUID

private typealias Documents = MutableMap<String, Map<String, Any?>>

class FieldValue private constructor(internal val union: List<Any?>?) {
    companion object {
        private val SERVER_TIMESTAMP = FieldValue(null)

        /**
         * Becomes this process's clock at write time, unlike Firestore, where the server supplies
         * the time.
         */
        @JvmStatic
        fun serverTimestamp() = SERVER_TIMESTAMP

        @JvmStatic
        fun arrayUnion(vararg elements: Any) = FieldValue(elements.map(::toData))
    }
}

class FirebaseFirestore private constructor() {
    private val collections = mutableMapOf<String, Documents>()

    fun collection(collectionPath: String) =
        CollectionReference(collections.getOrPut(collectionPath) { linkedMapOf() })

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference internal constructor(private val documents: Documents) {
    fun document(documentPath: String) = DocumentReference(documents, documentPath)

    fun add(data: Any): Task<DocumentReference> {
        val reference = document(UUID.randomUUID().toString())
        reference.set(data)
        return Tasks.forResult(reference)
    }

    fun whereEqualTo(field: String, value: Any?) = Query { documents.filterValues { it[field] == value } }
}

class Query internal constructor(private val find: () -> Map<String, Map<String, Any?>>) {
    fun get(): Task<QuerySnapshot> =
        Tasks.forResult(QuerySnapshot(find().map { DocumentSnapshot(it.key, it.value) }))
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any?>?) {
    fun <T> toObject(valueType: Class<T>): T? = data?.let { toObject(it, valueType) }
}

class DocumentReference internal constructor(private val documents: Documents, val id: String) {
    fun set(data: Any): Task<Void> {
        @Suppress("UNCHECKED_CAST")
        documents[id] = resolve(toData(data) as Map<String, Any?>, emptyMap())
        return Tasks.forResult(null)
    }

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> {
        val old = documents[id] ?: return Tasks.forException(Exception("No document to update: $id"))
        val changes = (listOf(field, value) + moreFieldsAndValues).chunked(2).associate { it[0] as String to toData(it[1]) }
        documents[id] = old + resolve(changes, old)
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(id, documents[id]))
}

/** Server timestamps become the store's time; array unions add the elements the list lacks. */
private fun resolve(fields: Map<String, Any?>, old: Map<String, Any?>) = fields.mapValues { (name, value) ->
    if (value !is FieldValue) value
    else value.union?.let { union -> (old[name] as? List<*>).orEmpty().let { it + union.filter { e -> e !in it } } }
        ?: Timestamp.now()
}

/**
 * Maps every non-static declared field, private or not, by field name; Firestore maps public
 * getters and fields and honours annotations such as Exclude.
 */
private fun toData(value: Any?): Any? = when (value) {
    null, is String, is Number, is Boolean, is java.util.Date, is Timestamp, is FieldValue -> value
    is List<*> -> value.map(::toData)
    else -> value.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
        .associate { it.isAccessible = true; it.name to toData(it.get(value)) }
}

/**
 * Only lists of maps become objects; a field holding a single map is given the map itself, where
 * Firestore builds the declared class.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> toObject(data: Map<String, Any?>, valueType: Class<T>): T {
    val result = valueType.getDeclaredConstructor().newInstance()
    for (field in valueType.declaredFields) {
        if (Modifier.isStatic(field.modifiers) || field.name !in data) continue
        val value = data[field.name]
        val type = (field.genericType as? ParameterizedType)?.actualTypeArguments?.first()
        val element = ((type as? WildcardType)?.upperBounds?.first() ?: type) as? Class<*>
        field.isAccessible = true
        field.set(result, if (value is List<*> && element != null) value.map { if (it is Map<*, *>) toObject(it as Map<String, Any?>, element) else it } else value)
    }
    return result
}
