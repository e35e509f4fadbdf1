package com.bea.sync.model.proc.validation;

/**
 * Stand-in for the host framework's ValidationState, which the host hands to each validation of
 * one run. The stand-in keeps no state.
 */
public class ValidationState {
}
