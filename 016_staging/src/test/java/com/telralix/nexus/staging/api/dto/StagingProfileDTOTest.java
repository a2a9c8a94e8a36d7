/*
 * Round-trips a fully filled StagingProfileDTO through XStream and through JAXB and checks each
 * copy read back with assertSameProfile. The XStream XML must start with a stagingProfile element
 * and carry neither repository id list. The JAXB XML must omit stagingRepositoryIds. The last test
 * shows that after target groups or properties are set to null, their getters still return no
 * null.
 */
package com.telralix.nexus.staging.api.dto;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import com.thoughtworks.xstream.XStream;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class StagingProfileDTOTest
{
    private static StagingProfileDTO profile()
    {
        StagingProfileDTO dto = new StagingProfileDTO();
        dto.setId( "p1" );
        dto.setName( "Releases" );
        dto.setOrder( 3 );
        dto.setInProgress( true );
        dto.setDropNotifyCreator( false );
        dto.addTargetGroup( "public" );
        dto.addTargetGroup( "staged" );
        dto.addCloseRuleSet( "sources" );
        dto.addProperty( "z", "1" );
        dto.addProperty( "a", "2" );
        return dto;
    }

    private static void assertSameProfile( StagingProfileDTO read )
    {
        assertEquals( "p1", read.getId() );
        assertEquals( "Releases", read.getName() );
        assertEquals( 3, read.getOrder() );
        assertTrue( read.isInProgress() );
        assertFalse( read.isDropNotifyCreator() );
        // Never set in profile, so true here is the value the DTO starts with, and both formats
        // keep it.
        assertTrue( read.isPromotionNotifyCreator() );
        assertEquals( List.of( "public", "staged" ), read.getTargetGroups() );
        assertEquals( List.of( "sources" ), read.getCloseRuleSets() );
        // Property keys must come back in insertion order, z before a, so the properties map keeps
        // its order through both formats.
        assertEquals( List.of( "z", "a" ), List.copyOf( read.getProperties().keySet() ) );
        assertEquals( "2", read.getProperties().get( "a" ) );
    }

    @Test
    public void xstreamRoundTripKeepsFieldsAndLeavesTransientListsOut()
    {
        XStream xstream = new XStream();
        xstream.processAnnotations( StagingProfileDTO.class );
        // Without this, XStream's type security would reject the DTO when fromXML reads it back.
        xstream.allowTypes( new Class[] { StagingProfileDTO.class } );

        String xml = xstream.toXML( profile() );

        assertTrue( xml.startsWith( "<stagingProfile>" ) );
        assertFalse( xml.contains( "stagingRepositoryIds" ) );
        assertFalse( xml.contains( "stagedRepositoryIds" ) );
        assertSameProfile( (StagingProfileDTO) xstream.fromXML( xml ) );
    }

    @Test
    public void jaxbRoundTripKeepsFields()
        throws Exception
    {
        JAXBContext context = JAXBContext.newInstance( StagingProfileDTO.class );
        StringWriter xml = new StringWriter();
        // Wrapping in a JAXBElement supplies the stagingProfile root name for marshalling.
        context.createMarshaller().marshal(
            new JAXBElement<>( new QName( "stagingProfile" ), StagingProfileDTO.class, profile() ), xml );

        assertFalse( xml.toString().contains( "stagingRepositoryIds" ) );
        // Unmarshalling with the declared type returns a JAXBElement whose value is the DTO.
        assertSameProfile( context.createUnmarshaller()
            .unmarshal( new StreamSource( new StringReader( xml.toString() ) ), StagingProfileDTO.class ).getValue() );
    }

    @Test
    public void nullListsAndPropertiesAreNeverHandedOut()
    {
        StagingProfileDTO dto = profile();
        dto.setTargetGroups( null );
        dto.setProperties( null );

        // setTargetGroups(null) leaves the two groups from profile in place, while
        // setProperties(null) yields an empty map.
        assertEquals( List.of( "public", "staged" ), dto.getTargetGroups() );
        assertEquals( Map.of(), dto.getProperties() );
    }
}
