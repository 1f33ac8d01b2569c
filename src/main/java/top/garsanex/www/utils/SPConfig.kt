package top.garsanex.www.utils

/**
 * const values are inlined at each use site, so changing one requires recompiling every caller.
 */
object SPConfig {
    const val motorTokenData = "motor_token_data"
    const val accessToken = "accessToken"
    const val refreshToken = "refreshToken"
}
