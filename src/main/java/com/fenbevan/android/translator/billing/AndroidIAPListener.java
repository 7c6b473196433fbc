/*
 * Runs in-app billing for a single pro upgrade SKU. Each entry point stores the calling activity
 * and a flag in static fields, builds a new IabHelper from a public key picked by package-name
 * suffix, and starts asynchronous setup. Once setup reports back, the owned-items inventory is
 * queried. getInAppPurchaseAndroid hands the inventory to mGotInventoryListener, which grants the
 * upgrade or launches the purchase flow; consumeItem consumes an owned upgrade instead. Because
 * helper, activity and flag are static, a later call replaces what pending callbacks of an earlier
 * one will use.
 */
package com.fenbevan.android.translator.billing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.translator.billing.android.util.IabHelper;
import com.fenbevan.android.translator.billing.android.util.IabResult;
import com.fenbevan.android.translator.billing.android.util.Inventory;
import com.fenbevan.android.translator.billing.android.util.Purchase;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.Utilities;

/**
 * Used only through static members, so every caller shares one helper, one activity and one flag;
 * no instance state exists.
 */
public class AndroidIAPListener
{   
    // The request code must be > 0. The request is to buy the upgrade.
    public static final int RC_REQUEST = 10001;

    // SKU for our product: the premium upgrade
    private static String SKU_PRO = Utilities.debug ? "android.test.purchased" : "translator.es";
    
    /**
     * Set by both billing entry points before anything else, because key lookup, helper
     * construction, toasts and the purchase launch all read it; it is replaced on each call.
     */
    private static Activity _activity;
    
    /**
     * Read only by mGotInventoryListener, to decide whether a user without the upgrade is sent
     * into the purchase flow.
     */
    private static boolean _showPurchaseFlow;

    // The helper object
    public static IabHelper mHelper = null;

    /** Returns the billing public key for this app's package; an empty string if none matches. **/
    private static String getBase64EncodedPublicKey()
    {
        // Starts as null and is assigned in exactly one branch below, so the method returns a
        // non-null string for any package name.
        String pubKey = null;
        // Needs _activity to be set already; both billing entry points assign it before building
        // the helper, and a call made before either of them would throw a NullPointerException
        // here.
        String packageName = _activity.getPackageName();
        // Branches are tried in order and the first suffix that matches wins. For example, a
        // package ending in "enes.c" does not end in "enes.a", so it passes every earlier test and
        // takes the enes.c branch.
        if (packageName.endsWith("enes.a"))
        {
            pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";        
        }
        else if (packageName.endsWith("enar.a"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB";
        }
        else if (packageName.endsWith("asian.a"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA+4G/lvLt0EcaeqQkpKC5X1/XY/AmfhBWsyTVw1Oy8PLN3qkhTrWT+mia4uEHyF704gJKzDw6ePlZeBRQt6kJ1KrzD8BXkQNVgIQha7Y33VY+DfSjqAYg8VpI22A8Qdik/JG24xM9zTy4p3+A+Ym1cQyubgzCuPAx++Zg/G9L19s8cxL8eFQj6tLo2SJ0WePGacfPWKX2DC0/MkT7R5EqBagGnKalAH+pBxUcwCUmWaN9H1K8svSNzSYJ5g0kC89HcI+H2N9Qamvtvhkex2GetjDzhrj6RT7NJbpWPW2lUWOsP38GvYCPdL1VRvnHhLSrOWu4L6FN2U7Jyu4zUBiZGQIDAQAB";
        }
        else if (packageName.endsWith("euro.a"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1S98zudbG6OJ6qWbWsYF+EZmFHLya3DzUHq24JafGkn/P9MR327MWCzhB3y4iirSIZytPLL36AMKejR02SgSZAaYo7bs9rjDiXijdpbQpYm3kFKz//WL5qXbznsargFFfHfMfvbqLxh6y0+k+0SbWln20T+wHMmT0JPqrvml845pZlQg0K/3p7svc1qKVN0/7A8beK+SsKTzdTpTFS18htJkSY238bCtwm9Am8hKXva4GBa8z5pclUuuBmpL4qqfIOu9Pj2anUkxrKlBtPl6qQHamvK3j2Pzkcy+1ScRNfV8ZFOm+VIiR+uHMRYMsmYVikNyHnDe8tFfAHpJasZ9jwIDAQAB";      
        } 
        else if (packageName.endsWith("ind.a"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtrOHcD5ZItKj38OENx7rdQ7y4lG9rbVSGpHm92HlQJ+Ju4mcEZ1mesxq2OiUjhmdxBP9Pdv+5t6yYg3vfGZbIn3tI+Ib7a0rAo8soWLDyDtUhiF3vmlSlHkJ5CCkYFFPAvsMiMvHdokxpgosrT72JqCT6LEGfD9H8uqE9+afj63riQ5ryXQENG4F4Zv4r8SZqgfylAwQhglouj/0G5i2pkX0DrS97uj4E7Q2ODBnqNqv4vvZ9TM7wPbnlFSGyqT79UgShKvCEBuixKmrzkbHFICUyYy1uaPhnU7uS5vLezm7KDmiepgOKmkP1IHmfEGy1QD4zDGhF8nTe0eNvZD/ZwIDAQAB";      
        }
        else if (packageName.endsWith("enpt.a"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB";      	
        }
        else if (packageName.endsWith("enru.c"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB";      	
        }
        else if (packageName.endsWith("entr.a"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB";      	
        }
        else if (packageName.endsWith("envi.b"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB";      	
        }
        else if (packageName.endsWith("entl.a"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgwN+xVb9nMCA51BriBirvBhoTzZ63Za8duagdKIE89gUPMhpjekSdr8Bx3tRx+1I6JexiYi0iZq5vxE3+A11WREoJ48Uiu6SimK//U4M9kZO3jAEYXHPHmjsNjwoK6PkftDAbcS2rMxPT3aNCZ4ReD1YZ3Z36ujgxB9BfzlnThoszHjyyTAL8iYGesY1E/5CvUPwmaS6Rd0/DN7uzIpJS68urAnjZSFzdAoLBWBbBdRMhjqeMZ7MI3zy/W9v8v/g+pCiE1/Vhhc8o3E/VqdmKekTFJlda/H9fXmX3uvp7DYfrnyI+IZvwI2IezExUjMHsGMHVRO7F+EA9rEh5KOhTQIDAQAB";      	
        }
        else if (packageName.endsWith("enzh.b"))
        {
        	pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";      	
        }
        else if (packageName.endsWith("enfr.c"))
        {
        	pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";      	
        }
        else if (packageName.endsWith("deen.a"))
        {
        	pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";      	
        }
        else if (packageName.endsWith("enhi.c"))
        {
        	pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";      	
        }
        else if (packageName.endsWith("enit.a"))
        {
        	pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";      	
        }
        else if (packageName.endsWith("enja.c"))
        {
        	pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";      	
        }
        else if (packageName.endsWith("enkr.b"))
        {
        	pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB";      	
        }
        else if (packageName.endsWith("eniw.a"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhOIHZPOFUd2eg9JJwE+i/pSPlk7CExEdqPgRwyAejdBw8HynvEouFeTmhtLlfTcCllSddN9IBlPQh8m2N7Dl/vdeJ2P5EGWCrf7hXCyFvBM1j2BnPKsIXCO78W7JNUL4+3zsdrbXHO0OqV3iLUJTrm6EGXEzaiEZ9dzAIMvjMPVYuzWYW2w9yZI2dK/jnmDjeEjVRbN8uJUFytcQQ8fD4svrxAJ1z0nLIBF7gJ5JBF3favwF1SjsvajmCQGAA73UcKL2EZw4FZf3phEJP4LT5r+dUwfARa9beDCb6HME5HvrYPPCBSzX3lt0pMId6MBaw6qIwTpvohpV8NtNK3mtIwIDAQAB";
        }
        else if (packageName.endsWith("enid.c"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAincEw+oNL/XXwCw9l3+PdrkgeK5FdRKC+/MYbpcm28fIb2Q/gSf5ktbTQGIuLXQysc8KePgBrXoH4jxSPMSzkgpyW3HCRATZAzG+MwS8HCvGXaXumDPwRVbKBOxlrelSxM0xK9MubTdmxrJmoNR9hKAkUyrzk/eXa8vpHA3Kt0Cp3gkIJ4CdMUEQ6yW7EGysGARN7vkw/joADkqPR7nO65wdNDUlT1JzSQ6ipiWnAzOH/x76Z+kL0k9/FxWszSNZ5Ro3lDswsBlTP8hydyiAR3QMaSOXEWb4WE4JHIPXCjWO2pufYbV+y2aSN40iGogSYmQiZ0QVGkKNGOeJnAuGgwIDAQAB";      	
        }
        else if (packageName.endsWith("ennl.a"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiDe7OWTS4Bk7uc4Q4Q/g6mNDuV/Lhfqlg58BtHyM25j0Ubq+41CTe+DtRUKJ/vL4mQN2BM5tA6fTKoOyMFx45BSwhZ8JZ79wK6v6LTJvx4EpDDHRqQhPoSAZmHd+SQPBpqpomXwI7/baxCArA0SBqVBhbGJSuooa3NCw4n3b+Hr+h2rTKr9YYjK7t6KEByKeMJUG9ZFNMgOrRLPShVAVp1nqMgKWP/Xn8ebmWCjPH2Q0O56ujGK8+iqykxZqtq2+D17w1IeSz4Er9WBbyao9KsyHK02oUeDJwJIj+je3WJyRXsGBlN6k2EYch4wJv7D1c8bbTWqQyrf7u3EOhWuFxQIDAQAB";      	
        }
        else if (packageName.endsWith("enuk.a"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkWcWaXkbwqGW4609krw0ytOfiQrfbACCDDX3Izt/KvyW25Kz4n01dFURJYGrY1y9g8bLZACuJgYm82NY2CzSXprcRrF17nEbNQ5pxVYeIEcj6fceIgmR21j+XIAIkmAEDX/F22ok3x0g9SHsNgSUqC7Z/F9Y2nWmeLbkAf3klnB8Sd02MqW74Fm9JpFZtgyZOo4gceDeCeoU0xnMIUp9C6K1lrFWBX5yBdfY2e47109Udxqhec8tbU/O+Nitfd08blpTe7PsKvYDzG15C0EJDHjlos45Lj6YVPM0h+ZkpN+CN7z4ovERv9sWXTTxNAxXnq6JLC07H20os+4MAM0BuQIDAQAB";      	
        }
        else if (packageName.endsWith("enth.a"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzHTPcSBIhn3Yjgk+8+izw++EffmlatfNNpHf3/2WgBZkiQVGH7yo3Th+N2V9PfG08AjoCvlV2htLoRenGSt2PUsgUOwSFGGWkCJ2zukRefz0Sg6AQoUpYG1VlE/x7hJUWVtassWMkPKBqfxJ+UOx/i/+3uylQhc4G/4RX5H6DbixR48hU31sJJODfW6TnPvuvGmRoDXi7u0LJzaFl43hfRmYkgEAxym3QRMoF8+Svpko/036zicRD32Mpq7SbiiF+zlv4MsJ9BuehJ3PX3XpHTG5XDfAKe5KL8Rbwlo/DdkIvogVzFuvwCcnXcffunKCIbcNBGNbpB+RjGgZ+NWqCwIDAQAB";
        }
        else if (packageName.endsWith("enes.c"))
        {
        	pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkzjypqM+C5zpF1BozBmrf/xRVd/Y8l556dZUMMFGaLs1PWFIA9JMTWWNpTnF1itbggCNXxQxJfpp2o+YGAdP1nLVFEYogKEnkP7wL6WM8RdiEtGCTUPaxFR1qSIfExm2cFMy5fz7Ws89aOIpgp5KMbK1rTqGN6kU7lbmVQaiXk6rxBs5fKZCiFvTJp2Amvqjx7F1oI5hjNz1EJa0LPftYrKnnTYDR7sqp9F1P9RFpMhz+gEQg0sfbrvvPUVGLLIxGqDdaP3riCmV77OZahCr9CewEwJ90fAV3wqNA226sJMtXv81nYSALGmWOY0+uY0ObydGEm92JOSZuk8L0qzNAQIDAQAB";
        }
        else
        {
        	// Reached when no listed suffix matches, for example a package ending in "enes.b".
        	// That value is then passed to the IabHelper constructor unchanged.
        	pubKey = "";
        }
        // The returned key is what the helper is built with, so adding a new package variant means
        // adding a suffix branch above.
        return pubKey;
    }
    
    
    /**
     * Independent of the billing state: it only opens the store listing for the paid app, with a
     * browser URL as a fallback.
     */
    public static void getPaidAppAndroidMarket(final Activity main)
    {
    	// ACTION_VIEW lets the system choose whichever installed activity can display the URI.
    	Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
    	marketLaunch.setData(Uri.parse(Constants.MARKET_URL));
    	try
    	{
    		// Throws ActivityNotFoundException when nothing on the device handles the market URI,
    		// which sends control to the fallback.
    		main.startActivity(marketLaunch);
    	} catch (ActivityNotFoundException e)
    	{
    		// The same intent is reused and only its data URI is swapped, so the action stays
    		// ACTION_VIEW.
    		marketLaunch.setData(Uri.parse(Constants.BROWSER_URL));
    	
    		try
    		{
    			// A failure here is only printed, so the caller gets no signal that neither URI
    			// could be opened.
    			main.startActivity(marketLaunch);
    		} catch (Exception e2)
    		{
    			e2.printStackTrace();
    		}
    	}
    }
    
    
    /**
     * Follows the same setup and inventory path as getInAppPurchaseAndroid, but an owned upgrade
     * is consumed here rather than granted, and no developer-payload check is made.
     */
    public static void consumeItem(final Activity p_main)
    {
    	// Must come before getBase64EncodedPublicKey below, which reads _activity to get the
    	// package name.
    	_activity = p_main;
    	_showPurchaseFlow = true;
    	
    	// create the helper, passing it our context and API public key to verify signatures with
    	mHelper = new IabHelper(_activity, getBase64EncodedPublicKey());

    	// enable debug logging (for a production application, you should set this to false).
    	mHelper.enableDebugLogging(Utilities.debug);

    	// Initialize the IAP Helper and consume the premium purchase if the user owns it
    	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
    	{
    		// Runs asynchronously once the helper finishes its setup, so this method has already
    		// returned by the time it runs.
    		@Override
    		public void onIabSetupFinished(IabResult result)
    		{
    			if (Utilities.debug) Utilities.log("##### consumeItem: getInAppPurchaseAndroid: result = " + result);
    			if (!result.isSuccess())
    			{
    				// Oh noes, there was a problem.
    				if (Utilities.debug) Utilities.log("consumeItem: Problem setting up In-app Billing: " + result);
    			}
    			
    			// Get an inventory of stuff we own.
    			if (Utilities.debug) Utilities.log("### consumeItem: Setup successful. Querying inventory.");

    			// Only exceptions thrown while starting the query are caught here; errors reported
    			// later reach the listener through its IabResult.
    			try
    			{
    				// An inline listener is used instead of mGotInventoryListener, so this path
    				// never sets the purchased preference or launches a purchase.
    				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
    				{
    					@Override
    					public void onQueryInventoryFinished(IabResult result, Inventory inventory)
    					{
    		    			if (Utilities.debug) Utilities.log("##### consumeItem: Query inventory finished.");
    						// On a failed query nothing is consumed and nothing else is done.
    						if (result.isFailure())
    						{
    							if (Utilities.debug) Utilities.log("##### consumeItem: Failed to query inventory: " + result);
    					    }
    					    else
    					    {
    					    	if (Utilities.debug) Utilities.log("##### consumeItem: Query inventory was successful.");

    					    	if (Utilities.debug) Utilities.log("##### consumeItem: GOING TO CONSUME. inventory = " + inventory + ", inventory.hasPurchase(SKU_PRO) = " + inventory.hasPurchase(SKU_PRO));
    					    	// Consumption is requested only when the inventory holds SKU_PRO;
    					    	// its outcome arrives later in mConsumeFinishedListener.
    					    	if (inventory.hasPurchase(SKU_PRO))
    					    	{
    					    		if (Utilities.debug) Utilities.log("##### consumeItem: GOING TO CONSUME.");
        						    
         				    		// consume the purchase
    					    		mHelper.consumeAsync(inventory.getPurchase(SKU_PRO), mConsumeFinishedListener);
    					    		
    					    		if (Utilities.debug) Utilities.log("##### consumeItem: CONSUMED.");
    					    	}
    					    }
    			        }
        			});
    			} catch (Exception e)
    			{
    				// The toast is wrapped separately so that a failure to show it still lets the
    				// original exception be printed below.
    				try
    				{
    					Toast.makeText(_activity, "Problem processing purchase request. Please try again.", Toast.LENGTH_LONG).show();
    				} catch (Exception e2)
    				{
    					e2.printStackTrace();
    				}
    				e.printStackTrace();
    			}
    		}
    	});
    }
    

    /**
     * Implement the In-app Billing to check if the user has paid for any pro features, and if so remove the ads
     */
    public static void getInAppPurchaseAndroid(final Activity p_main, final boolean showPurchaseFlow)
    {
    	// Stored in the static field because the shared listeners defined below have no other way
    	// to reach the activity.
    	_activity = p_main;
    	// Pass false to check and grant an existing purchase silently; pass true to also start the
    	// purchase when the upgrade is not owned.
    	_showPurchaseFlow = showPurchaseFlow;
    	
    	// create the helper, passing it our context and API public key to verify signatures with
    	mHelper = new IabHelper(_activity, getBase64EncodedPublicKey());

    	// enable debug logging (for a production application, you should set this to false).
    	mHelper.enableDebugLogging(Utilities.debug);

    	// Initialize the IAP Helper and launch the purchase flow if the user isn't already a pro user
    	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
    	{
    		// Invoked once setup completes, asynchronously and after this method has returned.
    		@Override
    		public void onIabSetupFinished(IabResult result)
    		{
    			if (Utilities.debug) Utilities.log("##### AndroidIAPListener: getInAppPurchaseAndroid: result = " + result);
    			if (!result.isSuccess())
    			{
    				// Oh noes, there was a problem.
    				if (Utilities.debug) Utilities.log("Problem setting up In-app Billing: " + result);
    			}
    			
    			// Get an inventory of stuff we own.
    			if (Utilities.debug) Utilities.log("### Setup successful. Querying inventory.");

    			try
    			{
    				// The shared mGotInventoryListener receives the result, and it reads the
    				// _activity and _showPurchaseFlow values stored above.
    				mHelper.queryInventoryAsync(mGotInventoryListener);
    			} catch (Exception e)
    			{
    				// As in consumeItem, the toast failure is caught on its own so both stack
    				// traces are printed.
    				try
    				{
    					Toast.makeText(_activity, "Problem processing purchase request. Please try again.", Toast.LENGTH_LONG).show();
    				} catch (Exception e2)
    				{
    					e2.printStackTrace();
    				}
    				e.printStackTrace();
    			}
    		}
    	});
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
	    // Three outcomes are possible: a failed query changes nothing; an owned upgrade with a
	    // matching payload is granted; otherwise, if _showPurchaseFlow is set, the purchase flow
	    // is launched with RC_REQUEST and the payload field, and it reports back to
	    // mPurchaseFinishedListener.
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
	    {
			if (Utilities.debug) Utilities.log("Query inventory finished.");
	        
	    	// Returning early leaves the stored preferences and the ad state exactly as they were.
	    	if (result.isFailure())
	    	{
		    	if (Utilities.debug) Utilities.log("Failed to query inventory: " + result);
		        return;
	        } else
	        {
		    	if (Utilities.debug) Utilities.log("Query inventory was successful.");
		
		        // Do we have the premium upgrade?
			    Purchase premiumPurchase = inventory.getPurchase(SKU_PRO);
			    // getPurchase yields null when SKU_PRO is not in the inventory, which is the usual
			    // case for a user who has not bought it.
			    if (Utilities.debug) Utilities.log("AndroidIAPListener: onQueryInventoryFinished: premiumPurchase = " + premiumPurchase);
			    // The && short-circuits, so verifyDeveloperPayload is never handed a null
			    // purchase. For example, a purchase whose developer payload differs from the
			    // payload field gives isPro false, and with _showPurchaseFlow true the user is
			    // sent into the purchase flow again.
			    boolean isPro = premiumPurchase != null && verifyDeveloperPayload(premiumPurchase);
			    if (Utilities.debug) Utilities.log("AndroidIAPListener: onQueryInventoryFinished: isPro = " + isPro);

				// If the user paid then remove the ads
			    if (isPro)
			    {
			    	// The preference is stored first, and then ads are turned off for the current
			    	// session; the toast asks for a restart because other pro features only take
			    	// effect after one.
			    	TranslatorPreferences.setPurchased();
			    	AdHandler.disableAds();
			    	// Shown on every successful query that finds the upgrade, including calls made
			    	// with showPurchaseFlow set to false.
			    	Toast.makeText(_activity, "Upgrade successful. Please restart the app for all pro features to take effect.", Toast.LENGTH_LONG).show();
			    } else if (_showPurchaseFlow)
			    {
			    	// If the user hasn't purchased yet then auto-launch the purchase flow
			        mHelper.launchPurchaseFlow(_activity, SKU_PRO, RC_REQUEST, mPurchaseFinishedListener, payload);
			    }
	        }
	    }
	};

	// Listener that's called when the user finishes the purchase transaction
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		// Checks run in a fixed order: a failed result, then a payload mismatch, each returning
		// early with only a log line. The upgrade is granted only after both checks pass and the
		// SKU matches.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
			if (Utilities.debug) Utilities.log("Purchase finished: " + result + ", purchase: " + purchase);
	        
	        // Testing the result first keeps a failed purchase from ever reaching the payload
	        // check.
	        if (result.isFailure())
	        {
	        	if (Utilities.debug) Utilities.log("Error purchasing: " + result);
	        	return;
	        } else if (!verifyDeveloperPayload(purchase))
	        {
	        	// A purchase whose payload differs from the one sent is refused, so preferences
	        	// and ads stay as they were.
	        	if (Utilities.debug) Utilities.log("Error purchasing. Authenticity verification failed.");
	        	return;
	        } else
	        {
	        	if (Utilities.debug) Utilities.log("Purchase successful.");
	        }

	        // A successful purchase of any other SKU passes both checks above but grants nothing.
	        if (purchase.getSku().equals(SKU_PRO))
	        {
	        	if (Utilities.debug) Utilities.log("Purchase is premium upgrade. Congratulating user.");
	        	
	        	// Unlike the inventory path, no toast is shown here; only the preference and the
	        	// ad state change.
	        	TranslatorPreferences.setPurchased();
	        	AdHandler.disableAds();
	        }
	    }
	};

	
	/** Developer payload sent with purchase requests and checked on returned purchases. */
	static String payload = "x8918s8ax4id";

	/**
	 * Returns true only when the purchase carries the exact string held in the static payload
	 * field; the purchase itself must not be null.
	 */
	static boolean verifyDeveloperPayload(Purchase p)
	{
		// This local variable shadows the static field, which is why the comparison below names
		// the class explicitly.
		String payload = p.getDeveloperPayload();
		
		// verify that the payload matches what was sent with the request
		boolean result = AndroidIAPListener.payload.equals(payload);
		
		// Calling equals on the static field gives false, not a NullPointerException, when the
		// purchase carries no payload.
		return result;
	}
	
	// Callback for when a consumption is finished
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		// Reached only through consumeItem. Both success and failure are just logged, so consuming
		// never changes preferences or the ad state.
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
		    // The purchase and the result are logged together so a failed consumption can be
		    // traced back to its item.
		    if (Utilities.debug) Utilities.log("Consumption finished. Purchase: " + purchase + ", result: " + result);

		    // Only the outcome is logged; nothing else is done here
		    if (result.isSuccess())
		    {
		        if (Utilities.debug) Utilities.log("Consumption successful. Provisioning.");
		    }
		    else
		    {
		        if (Utilities.debug) Utilities.log("Error while consuming: " + result);
		    }
		    if (Utilities.debug) Utilities.log("End consumption flow.");
		 }
	};
}
