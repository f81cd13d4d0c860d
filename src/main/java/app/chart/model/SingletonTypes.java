/*
 * Defines a fixed set of marker values, each the sole instance of its own final nested class and
 * exposed as an interface constant. Since every nested class has only a private constructor, a
 * value can be identified with == or instanceof and used as a map key without equals or hashCode
 * overrides.
 */
package app.chart.model;

/**
 * Marker types, each with a single shared instance.
 */
public interface SingletonTypes {

    /** The kinds of layer a chart view groups its layers by, each one marker instance. */
    SingletonTypes Background = SingletonTypeA.INSTANCE;
    /**
     * Interface fields are implicitly public static final, and each constant takes the INSTANCE of
     * a different nested class, so no two constants are the same object.
     */
    SingletonTypes Highlight = SingletonTypeB.INSTANCE;
    SingletonTypes GridLine = SingletonTypeC.INSTANCE;
    SingletonTypes Bar = SingletonTypeD.INSTANCE;
    SingletonTypes Overlay = SingletonTypeE.INSTANCE;
    SingletonTypes Ti = SingletonTypeF.INSTANCE;
    SingletonTypes Axis = SingletonTypeG.INSTANCE;
    SingletonTypes TiInfo = SingletonTypeH.INSTANCE;
    SingletonTypes Event = SingletonTypeI.INSTANCE;
    SingletonTypes CrossValue = SingletonTypeJ.INSTANCE;
    
    /**
     * Classes nested in an interface are implicitly public and static; final stops subclasses from
     * producing further objects of the type.
     */
    final class SingletonTypeA implements SingletonTypes {
        public static final SingletonTypeA INSTANCE = new SingletonTypeA();

        /**
         * The private constructor leaves INSTANCE as the only object of this class that ordinary
         * code can obtain; the other nested classes follow the same pattern.
         */
        private SingletonTypeA() {
        }
    }
    
    final class SingletonTypeB implements SingletonTypes {
        public static final SingletonTypeB INSTANCE = new SingletonTypeB();

        private SingletonTypeB() {
        }
    }
    
    final class SingletonTypeC implements SingletonTypes {
        public static final SingletonTypeC INSTANCE = new SingletonTypeC();

        private SingletonTypeC() {
        }
    }
    
    final class SingletonTypeD implements SingletonTypes {
        public static final SingletonTypeD INSTANCE = new SingletonTypeD();

        private SingletonTypeD() {
        }
    }
    
    final class SingletonTypeE implements SingletonTypes {
        public static final SingletonTypeE INSTANCE = new SingletonTypeE();

        private SingletonTypeE() {
        }
    }
    
    final class SingletonTypeF implements SingletonTypes {
        public static final SingletonTypeF INSTANCE = new SingletonTypeF();

        private SingletonTypeF() {
        }
    }
    
    final class SingletonTypeG implements SingletonTypes {
        public static final SingletonTypeG INSTANCE = new SingletonTypeG();

        private SingletonTypeG() {
        }
    }
    
    final class SingletonTypeH implements SingletonTypes {
        public static final SingletonTypeH INSTANCE = new SingletonTypeH();

        private SingletonTypeH() {
        }
    }
    
    final class SingletonTypeI implements SingletonTypes {
        public static final SingletonTypeI INSTANCE = new SingletonTypeI();

        private SingletonTypeI() {
        }
    }
    
    final class SingletonTypeJ implements SingletonTypes {
        public static final SingletonTypeJ INSTANCE = new SingletonTypeJ();

        private SingletonTypeJ() {
        }
    }
    
    final class SingletonTypeK implements SingletonTypes {
        public static final SingletonTypeK INSTANCE = new SingletonTypeK();

        private SingletonTypeK() {
        }
    }
    
}
