package com.norrera.common.network.baseresult;

/**
 * Base type of the parsed server results that a RequestResult carries.
 */
public class BaseResult {
}
