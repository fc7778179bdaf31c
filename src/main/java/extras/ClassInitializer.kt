/*
 * Pairs a class with its initializer, which must be a Kotlin Lambda.
 */
package extras

import functions.Consumer2
import kotlin.jvm.internal.Lambda

class ClassInitializer(val clazz: Class<*>, initializer: Consumer2) {
    val block: Lambda<*> = initializer as Lambda<*>
}
