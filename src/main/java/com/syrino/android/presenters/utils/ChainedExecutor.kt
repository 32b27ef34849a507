package com.syrino.android.presenters.utils

import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import timber.log.Timber

/**
 * Runs asynchronous tasks one after another, each once the one before has succeeded. A failing
 * task that halts on error ends the chain with that error; any other failure is logged and the
 * chain goes on.
 */
class ChainedExecutor {
    class ChainedTask(val name: String, val haltOnError: Boolean, val task: MNBiConsumer<MNAction, MNConsumer<CommandError>>)

    private val tasks = ArrayList<ChainedTask>()

    fun addTask(task: ChainedTask) {
        tasks.add(task)
    }

    fun execute(onSuccess: MNAction, onError: MNConsumer<CommandError>) = runFrom(0, onSuccess, onError)

    private fun runFrom(index: Int, onSuccess: MNAction, onError: MNConsumer<CommandError>) {
        val next = tasks.getOrNull(index) ?: return onSuccess.run()
        next.task.accept({ runFrom(index + 1, onSuccess, onError) }) { error ->
            if (next.haltOnError) onError.accept(error)
            else {
                Timber.w("Chained task ${next.name} failed: ${error.message}")
                runFrom(index + 1, onSuccess, onError)
            }
        }
    }
}
