/*
 * Builds Axis client stubs of type RaCertServiceSoapBindingStub for a single port,
 * RaCertServicePort. The endpoint address and the WSDD port name are mutable fields. Each stub is
 * created from their values at the moment of the call, so the setters only affect stubs created
 * afterwards. getRaCertServicePort() parses the stored address and delegates to the URL overload,
 * while the generic JAX-RPC getPort methods build the same stub type by interface or by QName.
 * setEndpointAddress accepts only the RaCertServicePort name and rejects any other with
 * ServiceException.
 */
package com.meltavan.ra.business.service;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class RaCertService_ServiceLocator extends Service implements RaCertService_Service {

    public RaCertService_ServiceLocator() {
    }


    public RaCertService_ServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public RaCertService_ServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for RaCertServicePort
    private String RaCertServicePort_address = "https://203.0.113.10:60002/EventCertRA/services/raCertService";

    @Override
    public String getRaCertServicePortAddress() {
        return RaCertServicePort_address;
    }

    // The WSDD service name defaults to the port name.
    private String RaCertServicePortWSDDServiceName = "RaCertServicePort";

    public String getRaCertServicePortWSDDServiceName() {
        return RaCertServicePortWSDDServiceName;
    }

    public void setRaCertServicePortWSDDServiceName(String name) {
        RaCertServicePortWSDDServiceName = name;
    }

    @Override
    public RaCertService_PortType getRaCertServicePort() throws ServiceException {
       URL endpoint;
        try {
            // The address is parsed on every call, so a value set through
            // setRaCertServicePortEndpointAddress is validated only here, not when it is stored.
            endpoint = new URL(RaCertServicePort_address);
        }
        catch (MalformedURLException e) {
            // A malformed stored address surfaces as a ServiceException wrapping the
            // MalformedURLException, before any stub is built.
            throw new ServiceException(e);
        }
        return getRaCertServicePort(endpoint);
    }

    @Override
    public RaCertService_PortType getRaCertServicePort(URL portAddress) throws ServiceException {
        try {
            // A new stub is created per call and bound to this locator; callers get null rather
            // than an exception when the stub constructor raises AxisFault, so they must check the
            // result.
            RaCertServiceSoapBindingStub _stub = new RaCertServiceSoapBindingStub(portAddress, this);
            _stub.setPortName(getRaCertServicePortWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    public void setRaCertServicePortEndpointAddress(String address) {
        RaCertServicePort_address = address;
    }


    // If no endpoint is specified. the stub may or may not work. 
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Any subtype of RaCertService_PortType, including the interface itself, gets the SOAP
            // binding stub; a null argument makes isAssignableFrom throw NullPointerException,
            // which the catch below wraps.
            if (RaCertService_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                RaCertServiceSoapBindingStub _stub = new RaCertServiceSoapBindingStub(new URL(RaCertServicePort_address), this);
                _stub.setPortName(getRaCertServicePortWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Every failure here, including a malformed stored address, is wrapped as a
            // ServiceException.
            throw new ServiceException(t);
        }
        // Reached only when the interface is not assignable to RaCertService_PortType.
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    // The specified endpoint may or may not work. 
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName with any namespace and the local name
        // RaCertServicePort returns the default port, named with the WSDD service name.
        if ("RaCertServicePort".equals(inputPortName)) {
            return getRaCertServicePort();
        }
        else  {
            // For other names the stub is built by interface and renamed to the full QName; an
            // unsupported interface throws ServiceException before the cast is reached.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://service.business.ra.meltavan.com/", "RaCertService");
    }

    private HashSet ports = null;

    /**
     * The set is built on the first call and reused afterwards; it holds one QName.
     */
    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://service.business.ra.meltavan.com/", "RaCertServicePort"));
        }
        return ports.iterator();
    }

    public void setEndpointAddress(String portName, String address) throws ServiceException {
// Only the exact string RaCertServicePort is accepted; matching is case-sensitive.
if ("RaCertServicePort".equals(portName)) {
            setRaCertServicePortEndpointAddress(address);
        }
        else
{ // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // Only the local part is used, so the namespace of portName is ignored.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
