// Stand-in for the Android keystore (a device, absent under Robolectric): a plain in-memory
// java.security.Provider registered under the name the library asks for, "AndroidKeyStore", with a
// KeyStoreSpi that keeps secret keys in memory and an AES KeyGeneratorSpi that accepts
// android.security.keystore.KeyGenParameterSpec, so that androidx.security.crypto (MasterKeys,
// EncryptedSharedPreferences) and tink underneath run for real on it. Test-only; not app code.
package stubs.keystore

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** The provider; [install] registers it (once per class loader) before the app starts. */
class AndroidKeyStoreStandIn : Provider(NAME, "1.0", "in-memory stand-in for the Android keystore") {
    init {
        put("KeyStore.$NAME", InMemoryKeyStore::class.java.name)
        put("KeyGenerator.AES", AesKeyGenerator::class.java.name)
    }

    companion object {
        const val NAME = "AndroidKeyStore"

        /** Keys by alias, like the device keystore they outlive an app restart within the process. */
        val keys: MutableMap<String, SecretKey> = ConcurrentHashMap()

        /** Registers the provider; a provider of this name from another class loader is replaced. */
        @JvmStatic
        @Synchronized
        fun install() {
            val current = Security.getProvider(NAME)
            if (current is AndroidKeyStoreStandIn) return
            if (current != null) Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreStandIn())
        }
    }
}

/** In-memory KeyStoreSpi over [AndroidKeyStoreStandIn.keys]; load(null) is all it needs. */
class InMemoryKeyStore : KeyStoreSpi() {
    private val keys get() = AndroidKeyStoreStandIn.keys
    private val created = ConcurrentHashMap<String, Date>()

    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) created.getOrPut(alias) { Date() } else null
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        keys[alias] = key as? SecretKey ?: throw java.security.KeyStoreException("only secret keys are kept")
    }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
        throw UnsupportedOperationException("encoded key entries are not kept")
    }
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
        throw UnsupportedOperationException("certificates are not kept")
    }
    override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
    override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
    override fun engineSize(): Int = keys.size
    override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String): Boolean = false
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineStore(stream: OutputStream?, password: CharArray?) {}
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    override fun engineLoad(param: KeyStore.LoadStoreParameter?) {}
}

/**
 * AES key generator: init takes a KeyGenParameterSpec (read by reflection, so the class loader the
 * android classes come from does not matter); the key is stored under the spec's alias.
 */
class AesKeyGenerator : KeyGeneratorSpi() {
    private var alias: String? = null
    private var keySize = 256
    private var random: SecureRandom = SecureRandom()

    override fun engineInit(random: SecureRandom?) {
        throw java.security.InvalidAlgorithmParameterException("a KeyGenParameterSpec is required")
    }

    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        if (params == null || params.javaClass.name != "android.security.keystore.KeyGenParameterSpec") {
            throw java.security.InvalidAlgorithmParameterException("a KeyGenParameterSpec is required")
        }
        alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
        val size = params.javaClass.getMethod("getKeySize").invoke(params) as Int
        keySize = if (size > 0) size else 256
        if (random != null) this.random = random
    }

    override fun engineInit(keysize: Int, random: SecureRandom?) {
        throw java.security.InvalidAlgorithmParameterException("a KeyGenParameterSpec is required")
    }

    override fun engineGenerateKey(): SecretKey {
        val name = alias ?: throw IllegalStateException("not initialized")
        val bytes = ByteArray(keySize / 8).also { random.nextBytes(it) }
        val key = SecretKeySpec(bytes, "AES")
        AndroidKeyStoreStandIn.keys[name] = key
        return key
    }
}
