/*
 * Base for endpoint plugins that keeps a plugin's name, version, description and web context. At
 * construction it reflects over the concrete subclass and records every String-returning method
 * marked with Func as a function, with one argument entry per parameter. getApiDoc then walks that
 * table to print a plain-text API description. The service provider is injected after construction
 * and supplies the security provider for certificate conversion.
 */
package uz.yt.eimzo.dsv.server.spi.plugin;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;

import uz.yt.eimzo.dsv.server.provider.ServiceProvider;
import uz.yt.eimzo.dsv.server.spi.plugin.annotation.Arg;
import uz.yt.eimzo.dsv.server.spi.plugin.annotation.Func;

public class AbstractEndpointPlugin implements EndpointPlugin {

    protected String name;
    protected String version;
    protected String description;
    protected String context;

    /**
     * Null until setServiceProvider is called, and convert depends on it.
     */
    protected ServiceProvider serviceProvider;

    /**
     * Filled once in the constructor and only read afterwards, by getApiDoc.
     */
    private final List<FuncDef> funcDefs;

    /**
     * One exposed function: the method name, the description from Func, the reflected method, and
     * its arguments in parameter order.
     */
    class FuncDef {
        String name;
        String description;

        Method method;
        List<ArgDef> args;

        public FuncDef(String name, String description, Method method) {
            this.name = name;
            this.description = description;
            this.method = method;
            this.args = new LinkedList<>();
        }
    }

    /**
     * One parameter of a function. The optional flag only changes the printed doc and is not
     * checked anywhere here.
     */
    class ArgDef {
        String name;
        String description;
        boolean optional;

        public ArgDef(String name, String description, boolean optional) {
            this.name = name;
            this.description = description;
            this.optional = optional;
        }
    }

    public AbstractEndpointPlugin(String name, String version, String description, String context) {
        this.name = name;
        this.version = version;
        this.description = description;
        this.context = context;

        funcDefs = new LinkedList<>();

        // getClass() returns the runtime subclass, so only that class's own declared methods are
        // scanned and inherited ones are not. The order is unspecified, and so is the function
        // numbering in the doc.
        Method[] methods = getClass().getDeclaredMethods();

        for (Method method : methods) {
            // A method that returns any type other than String is skipped, even when it is
            // annotated with Func.
            if (method.getReturnType().equals(String.class)) {
                if (method.isAnnotationPresent(Func.class)) {
                    Func func = method.getAnnotation(Func.class);
                    String funcName = method.getName();

                    FuncDef funcDef = new FuncDef(funcName, func.desc(), method);

                    funcDefs.add(funcDef);

                    // Holds one annotation array per parameter in declaration order, so a method
                    // with two parameters gives two argument entries.
                    Annotation[][] paramAnnots = method.getParameterAnnotations();
                    int paramIndex = 0;

                    for (Annotation[] annotations : paramAnnots) {
                        // A parameter without Arg falls back to a default entry. For example, the
                        // third parameter becomes p2, has an empty description and is marked
                        // required. An Arg annotation below overrides all three values.
                        ArgDef arg = new ArgDef("p" + paramIndex, "", false);

                        for (Annotation annot : annotations) {
                            if (annot.annotationType().equals(Arg.class)) {
                                arg.name = ((Arg) annot).name();
                                arg.description = ((Arg) annot).desc();
                                arg.optional = ((Arg) annot).optional();
                            }
                        }

                        funcDef.args.add(arg);

                        paramIndex++;
                    }
                }
            }
        }
    }

    @Override
    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getContext() {
        return context;
    }

    @Override
    public String getApiDoc() {
        // Prints four header lines, then a numbered block for each function. For example, a
        // function sign with parameters named data and key prints its description as item 1, then
        // "String sign(String data, String key);", then one line per argument, with the optional
        // marker in front of optional ones.
        StringBuilder sb = new StringBuilder();

        sb.append("Плагин: ").append(name).append("\n");
        sb.append("Версия: ").append(version).append("\n");
        sb.append("Описание: ").append(description).append("\n");
        sb.append("Веб-контекст: ").append(context).append("\n");

        // The counter is pre-incremented, so numbering starts at 1.
        int index = 0;

        if (!funcDefs.isEmpty()) {
            sb.append("Методы:").append("\n");

            Iterator<FuncDef> funcIterator = funcDefs.iterator();

            while (funcIterator.hasNext()) {
                FuncDef funcDef = funcIterator.next();

                sb.append("\t").append(++index).append(". ").append(funcDef.description).append("\n\n");
                sb.append("\t").append("String ").append(funcDef.name).append("(");

                if (!funcDef.args.isEmpty()) {
                    Iterator<ArgDef> it = funcDef.args.iterator();

                    while (it.hasNext()) {
                        ArgDef argDef = it.next();

                        sb.append("String ").append(argDef.name);
                        // A separator is added only between arguments, so the last one has no
                        // trailing comma.
                        sb.append(it.hasNext() ? ", " : "");
                    }
                }

                sb.append(");").append("\n\n");

                if (!funcDef.args.isEmpty()) {
                    sb.append("\t").append("Аргументы: ").append("\n");

                    Iterator<ArgDef> it = funcDef.args.iterator();

                    while (it.hasNext()) {
                        ArgDef argDef = it.next();

                        sb.append("\t\t").append(argDef.name).append(" - ")
                                .append(argDef.optional ? "(необязательный) " : "")
                                .append(argDef.description).append("\n");
                    }
                }

                sb.append("\n\n");
            }
        } else {
            // With no functions, the doc ends after the header with one extra blank line.
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Null, empty and whitespace-only strings all count as undefined; for example, "  " gives
     * false.
     */
    protected boolean isDefined(String str) {
        return str != null && !str.trim().isEmpty();
    }

    protected boolean isDefined(byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }

    /**
     * Parses the encoded certificate with Bouncy Castle, then converts it through the injected
     * security provider. setServiceProvider must have been called first. Malformed bytes raise
     * IOException, and a failed conversion raises CertificateException.
     */
    private X509Certificate convert(byte[] cert) throws IOException, CertificateException {
        X509CertificateHolder certHolder = new X509CertificateHolder(cert);

        return new JcaX509CertificateConverter().setProvider(serviceProvider.getProvider())
                .getCertificate(certHolder);
    }

}
