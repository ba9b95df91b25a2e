package uz.yt.eimzo.dsv.server.config;

import java.io.File;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

import uz.yt.eimzo.dsv.server.annotation.EnvVar;
import uz.yt.eimzo.dsv.server.exception.EnvVarFormatException;
import uz.yt.eimzo.dsv.server.exception.EnvVarNotDefinedException;

/**
 * Base for a configuration whose @EnvVar fields are read from the environment.
 */
public abstract class EnvVarConfig {

    /**
     * Fills every @EnvVar field of this object, in declaration order. An unset or empty variable
     * leaves an optional field null and stops at a required one.
     */
    protected void pickAll() throws EnvVarNotDefinedException, EnvVarFormatException, IllegalAccessException {
        for (Field field : getClass().getDeclaredFields()) {
            EnvVar envVar = field.getAnnotation(EnvVar.class);
            if (envVar == null) {
                continue;
            }
            String value = System.getenv(envVar.name());
            if ((value == null) || value.isEmpty()) {
                if (!envVar.optional()) {
                    throw new EnvVarNotDefinedException(envVar);
                }
                continue;
            }
            field.setAccessible(true);
            if (field.getType().equals(File.class)) {
                field.set(this, new File(value));
            } else if (field.getType().equals(URL.class)) {
                try {
                    field.set(this, new URL(value));
                } catch (MalformedURLException ex) {
                    throw new EnvVarFormatException(envVar, ex);
                }
            } else {
                field.set(this, value);
            }
        }
    }

    /**
     * The help footer: the header, then one line per variable.
     */
    protected String describeEnvVars(String header, String namePrefix, String descPrefix, String optionalMark) {
        StringBuilder sb = new StringBuilder(header);
        for (Field field : getClass().getDeclaredFields()) {
            EnvVar envVar = field.getAnnotation(EnvVar.class);
            if (envVar != null) {
                sb.append(namePrefix).append(envVar.name()).append(descPrefix)
                        .append(envVar.optional() ? optionalMark : "").append(envVar.desc()).append("\n");
            }
        }
        return sb.toString();
    }

}
