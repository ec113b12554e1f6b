/*
 * Supplies the description of the service to install.
 */
package app.service;

public interface ServiceSpecProvider {
    ServiceSpec provideSpec();
}
