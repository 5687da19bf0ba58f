/*
 * Declares a final class with no fields or methods of its own.
 */
package com.netease.yunxin.nertc.ui.service;

public final class UiServiceFactory {}
