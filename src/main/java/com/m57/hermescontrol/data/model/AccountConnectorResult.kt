/*
 * Holds either a Success value or a ConnectorError, and Failure is typed Nothing so it fits a
 * result of any T.
 */
package com.m57.hermescontrol.data.model

sealed interface AccountConnectorResult<out T> {
    data class Success<out T>(val value: T) : AccountConnectorResult<T>
    data class Failure(val error: ConnectorError) : AccountConnectorResult<Nothing>
}
