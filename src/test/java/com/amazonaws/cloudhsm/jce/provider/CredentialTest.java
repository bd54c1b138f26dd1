/*
 * Tests how Credential.getImplicitLoginCredentials picks a credential from a class loader and a
 * SystemWrapper, with the system properties and environment answered from fixed maps. The first
 * test shows that a user and password from a HsmCredentials.properties resource, from system
 * properties or from the environment each give a UsernamePasswordCredential, even when
 * CLOUDHSM_PIN is set. A PinCredential comes back only when nothing else is found. The second test
 * shows that a user without a password gives no credential at all.
 */
package com.amazonaws.cloudhsm.jce.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The order of the implicit login sources and what each one needs. */
class CredentialTest {

    /** Answers from two maps instead of the real system properties and environment. */
    static SystemWrapper system(Map<String, String> properties, Map<String, String> environment) {
        return new SystemWrapper() {
            @Override
            String getProperty(String key) {
                return properties.get(key);
            }

            @Override
            String getenv(String name) {
                return environment.get(name);
            }
        };
    }

    static final Map<String, String> USER_AND_PASSWORD = Map.of("HSM_USER", "user", "HSM_PASSWORD", "password");
    static final Map<String, String> PIN = Map.of("CLOUDHSM_PIN", "user:password");

    /**
     * The loader has no URLs and a null parent, so it never finds HsmCredentials.properties, even
     * when the test class path holds one.
     */
    static final ClassLoader noResources = new URLClassLoader(new URL[0], null);

    @BeforeAll
    static void loadTheNativeLibrary() throws Exception {
        // the credentials build their authentication strategies on the native side
        NativeLibraryLoader.loadLibrary();
    }

    static Class<?> found(ClassLoader classLoader, SystemWrapper system) throws Exception {
        // Optional.get throws when no credential is found, so an empty result fails the assertion
        // instead of comparing classes.
        return Credential.getImplicitLoginCredentials(classLoader, system).get().getClass();
    }

    @Test
    void eachSourceIsReadAndTheFirstFoundWins(@TempDir Path resources) throws Exception {
        // The resource is in properties format, one key=value pair per line, with the same names
        // as the system properties and the environment.
        Files.writeString(resources.resolve("HsmCredentials.properties"), "HSM_USER=user\nHSM_PASSWORD=password\n");
        ClassLoader withResource = new URLClassLoader(new URL[] {resources.toUri().toURL()}, null);

        assertEquals(UsernamePasswordCredential.class, found(withResource, system(Map.of(), PIN)));
        assertEquals(UsernamePasswordCredential.class, found(noResources, system(USER_AND_PASSWORD, PIN)));
        assertEquals(UsernamePasswordCredential.class, found(noResources, system(Map.of(), USER_AND_PASSWORD)));
        assertEquals(PinCredential.class, found(noResources, system(Map.of(), PIN)));
    }

    @Test
    void aUserWithoutPasswordIsNoCredential() throws Exception {
        Map<String, String> userOnly = Map.of("HSM_USER", "user");
        // The user is given both as a property and as an environment variable, yet the result is
        // still empty: a password is required.
        assertEquals(Optional.empty(), Credential.getImplicitLoginCredentials(noResources, system(userOnly, userOnly)));
    }
}
