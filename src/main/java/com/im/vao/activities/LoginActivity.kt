package com.im.vao.activities

/**
 * These are HTTP status codes: 403 is Forbidden and 422 is Unprocessable Entity.
 */
const val API_DISABLED_STATUS = 403
const val ERROR_LOGIN_ALREADY_TAKEN_HTTP_STATUS = 422
