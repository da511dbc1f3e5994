/*
 * Stand-in for ktor's protobuf content negotiation, which no registry here serves: the one function
 * Client.kt calls, handing on to ktor-serialization-kotlinx with kotlinx-serialization's ProtoBuf.
 */
@file:OptIn(ExperimentalSerializationApi::class)

package io.ktor.serialization.kotlinx.protobuf

import io.ktor.http.ContentType
import io.ktor.serialization.Configuration
import io.ktor.serialization.kotlinx.serialization
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.protobuf.ProtoBuf

fun Configuration.protobuf(
    protobuf: ProtoBuf = ProtoBuf,
    contentType: ContentType = ContentType.Application.ProtoBuf,
) {
    serialization(contentType, protobuf)
}
