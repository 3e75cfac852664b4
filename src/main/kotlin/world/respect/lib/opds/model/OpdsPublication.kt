/*
 * Models an OPDS publication decoded from JSON with kotlinx.serialization: metadata plus link and
 * image lists that default to empty when absent. Two custom serializers accept looser JSON.
 * LangMapSerializer reads a text either as a plain string or as a language-keyed object.
 * RelSerializer reads rel either as one string or as an array. findIcons then filters the images
 * by the decoded rel list.
 */
package world.respect.lib.opds.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

@Serializable
data class OpdsPublication(
    val metadata: OpdsMetadata,
    val links: List<OpdsLink> = emptyList(),
    val images: List<OpdsLink> = emptyList(),
)

@Serializable
data class OpdsMetadata(
    val title: LangMap,
    val subtitle: LangMap? = null,
    val language: String? = null,
    @SerialName("@type") val type: String? = null,
)

@Serializable
data class OpdsLink(
    val href: String,
    @Serializable(with = RelSerializer::class) val rel: List<String> = emptyList(),
)

/** A map from language code to text; a plain string is kept under the code "". */
@Serializable(with = LangMapSerializer::class)
data class LangMap(val map: Map<String, String>)

/**
 * Decoding casts to JsonDecoder, so this serializer works only with the JSON format; any other
 * decoder throws ClassCastException.
 */
object LangMapSerializer : KSerializer<LangMap> {
    private val mapSerializer = MapSerializer(String.serializer(), String.serializer())

    /**
     * The descriptor is the map's descriptor, even though a plain string is also accepted on
     * reading.
     */
    override val descriptor = mapSerializer.descriptor

    /**
     * Example: "Counting" becomes {"": "Counting"}, while {"en": "Counting"} is decoded as the map
     * itself.
     */
    override fun deserialize(decoder: Decoder) = LangMap(
        when (val json = (decoder as JsonDecoder).decodeJsonElement()) {
            is JsonPrimitive -> mapOf("" to json.content)
            else -> decoder.json.decodeFromJsonElement(mapSerializer, json)
        }
    )

    /**
     * Writing always emits an object, so a text read from a plain string is written back as {"":
     * text}.
     */
    override fun serialize(encoder: Encoder, value: LangMap) = encoder.encodeSerializableValue(mapSerializer, value.map)
}

/** Reads a single `rel` string as a list of one. */
object RelSerializer : JsonTransformingSerializer<List<String>>(ListSerializer(String.serializer())) {
    /**
     * Example: "cover" becomes ["cover"], and an array passes through unchanged.
     */
    override fun transformDeserialize(element: JsonElement) = element as? JsonArray ?: JsonArray(listOf(element))
}

/**
 * Example: images with rel "cover" and ["icon"] give only the second one.
 */
fun OpdsPublication.findIcons(): List<OpdsLink> = images.filter { "icon" in it.rel }
