package com.m57.hermescontrol.data.model

import kotlinx.serialization.Serializable

/**
 * What sending a message does while the agent is still busy with a run: CORRECT (the default, and
 * what a send is when nothing runs), INTERRUPT the run, or QUEUE the message until it ends.
 */
@Serializable
enum class BusySendMode {
    CORRECT,
    INTERRUPT,
    QUEUE,
}
