/*
 * Named RPC destinations: the headquarter queue, which is also the default endpoint.
 */
package routing;

public class Endpoints {
    public interface Endpoint {
        String getQueueName();
    }

    public static class Headquarter implements Endpoint {
        private static final Headquarter INSTANCE = new Headquarter();

        public static Endpoint get() {
            return INSTANCE;
        }

        @Override
        public String getQueueName() {
            return "hq.rpc";
        }
    }

    public static class Default {
        public static final Endpoint INSTANCE = Headquarter.get();
    }
}
