package app.service;

public interface ServiceCommands {
    void stop(String serviceName);

    void delete(String serviceName);

    boolean install(ServiceSpec serviceSpec);

    void start(String serviceName);
}
