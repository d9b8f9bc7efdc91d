package com.vallalor.example;

import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.keymanagement.IKeyGenerator;
import com.vallalor.keymanagement.IKeyRetriever;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.encryption.EncryptionParameters;
import com.vallalor.keymanagement.keys.KeyID;
import com.vallalor.keymanagement.keys.KeyInfo;
import com.vallalor.keymanagement.service.manager.KeyManagementStoreManager;
import com.vallalor.keymanagement.service.manager.SwitchKmsModeParam;
import com.vallalor.keymanagement.service.manager.status.KeyManagementDataType;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Does the host's part: reads a properties file as the app config, starts a Spring context that
 * holds it and scans the KMS, and uses the key manager that kms.manager_type picked.
 *
 * <pre>
 * init FILE | rotate FILE | status FILE            store administration, written into FILE
 * switch FILE MODE [CMK_ARN REGION | KEY_VAULT KEY_NAME]
 * generate FILE SITE | get FILE SITE KEYID | info FILE SITE KEYID
 * </pre>
 */
public final class KmsExample {
    private KmsExample() {
    }

    /**
     * Runs one command and ends the process, which idle Azure client threads would otherwise keep
     * up for a minute: status 0 after a success, 1 after an error, printed as an uncaught one.
     */
    public static void main(String[] args) {
        try {
            run(args);
        } catch (Exception e) {
            Thread.currentThread().getThreadGroup().uncaughtException(Thread.currentThread(), e);
            System.exit(1);
        }
        System.exit(0);
    }

    private static void run(String[] args) throws Exception {
        Path file = Paths.get(args[1]);
        PropertiesAppConfig config = new PropertiesAppConfig(file);
        switch (args[0]) {
            case "init":
                config.applyAndSave(KeyManagementStoreManager.generateConfigChangesToInitializeKms(config::getString), file);
                break;
            case "rotate":
                config.applyAndSave(KeyManagementStoreManager.generateConfigChangesToRotateKms(config::getString), file);
                break;
            case "switch":
                SwitchKmsModeParam param = switchParam(args);
                KeyManagementStoreManager.assertIsValidModeSwitch(config::getString, param);
                config.applyAndSave(KeyManagementStoreManager.generateConfigChangesToMigrateKms(config::getString, param), file);
                break;
            case "status":
                KeyManagementDataType status = KeyManagementStoreManager.parseAndSummarizeKeyManagementData(config::getString);
                JAXB.marshal(new JAXBElement<>(new QName("keyManagementData"), KeyManagementDataType.class, status), System.out);
                break;
            case "generate":
                KeyGenerationResult result = startContext(config).getBean(IKeyGenerator.class).generateCryptoKey(
                        site(args[2]),
                        new EncryptionParameters.Builder().withEncryptionAlgorithm(EncryptionAlgorithm.AES_GCM_256).build());
                System.out.println(result.getKeyID().get());
                System.out.println(result.getKey().getBase64());
                break;
            case "get":
                System.out.println(startContext(config).getBean(IKeyRetriever.class)
                        .getCryptoKey(site(args[2]), new KeyID(args[3])).getBase64());
                break;
            case "info":
                KeyInfo info = startContext(config).getBean(IKeyRetriever.class).getKeyInfo(site(args[2]), new KeyID(args[3]));
                System.out.println("site=" + info.getSiteID() + " algorithm=" + info.getEncryptionAlgorithm()
                        + " backend=" + info.getKeyManagementBackend() + " purpose=" + info.getKeyPurpose()
                        + " generated=" + info.getGenerationTime() + " expires=" + info.getExpirationTime());
                break;
            default:
                throw new IllegalArgumentException("Unknown command " + args[0]);
        }
    }

    /** Starts the host's Spring context over config, as the host application does. */
    public static AnnotationConfigApplicationContext startContext(PropertiesAppConfig config) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.getBeanFactory().registerSingleton("appConfig", config);
        context.scan("com.vallalor.keymanagement");
        context.refresh();
        return context;
    }

    private static AuthorizationContext site(String siteID) {
        return new AuthorizationContext.Builder().withSiteID(Integer.parseInt(siteID)).build();
    }

    private static SwitchKmsModeParam switchParam(String[] args) {
        SwitchKmsModeParam.Builder builder = new SwitchKmsModeParam.Builder().withMode(args[2]);
        String[] settings = Arrays.copyOf(Arrays.copyOfRange(args, 3, args.length), 2);
        if ("aws".equalsIgnoreCase(args[2])) {
            builder.withAwsCmk(settings[0], settings[1]);
        } else if ("azure".equalsIgnoreCase(args[2])) {
            builder.withAzureKeyVault(settings[0], settings[1]);
        }
        return builder.build();
    }
}
