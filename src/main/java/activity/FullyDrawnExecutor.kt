/*
 * Runs the fully-drawn report at the point the activity chooses: DecorDrawListener runs it on the
 * decor view's next draw.
 */
package activity

import java.util.concurrent.Executor

interface FullyDrawnExecutor : Executor
