package com.im.vao.activities

/**
 * Public key name, so other files can refer to the same string.
 */
const val MEDIATION_ADS = "MEDIATION_ADS"
/**
 * Private to this file; the unit is not given here.
 */
private const val SPLASH_DELAY = 1500
