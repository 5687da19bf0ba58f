/*
 * Declares an empty final class with no members.
 */
package com.garralin.cloudquery_leader.configtask.ui;

public final class UiPlaceholder {}
