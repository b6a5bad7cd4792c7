package com.meltabex.station01.extension

/**
 * An article's HTML with its pictures scaled down to the page's width.
 */
fun fitImagesToWidth(html: String): String =
    "<style>img{max-width:100%;height:auto;}</style>$html"
