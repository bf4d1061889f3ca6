/*
 * Something that can be undone once, such as a callback's place in a dispatcher.
 */
package activity

interface Cancellable {
    fun cancel()
}
