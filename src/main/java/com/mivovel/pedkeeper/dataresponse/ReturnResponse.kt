package com.mivovel.pedkeeper.dataresponse

import java.io.Serializable

/**
 * Base class of the gatekeeper's responses.
 */
open class ReturnResponse : Serializable
