/*
 * Contract that plugins implement to expose metadata, accept a service provider and describe their
 * API.
 */
package uz.yt.eimzo.dsv.server.spi.plugin;

import uz.yt.eimzo.dsv.server.provider.ServiceProvider;

public interface EndpointPlugin {

    String getName();

    String getVersion();

    String getDescription();

    String getContext();

    void setServiceProvider(ServiceProvider serviceProvider);

    String getApiDoc();

}
