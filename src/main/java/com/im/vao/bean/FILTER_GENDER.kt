package com.im.vao.bean

/**
 * The ordinal is what users store as GENDER in their custom data: 0 male, 1 female.
 */
enum class FILTER_GENDER {
    MALE, FEMALE, ANY
}
