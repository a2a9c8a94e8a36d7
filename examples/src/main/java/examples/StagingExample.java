/*
 * Builds a staging profile from --key=value arguments and writes it as XML with XStream and with
 * JAXB. Each form is read back, and the program prints whether writing the copy gives identical
 * XML. It then prints a StagingRepository built from the profile's id, name and first target
 * group.
 */
package examples;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import com.telralix.nexus.staging.api.dto.StagingProfileDTO;
import com.telralix.nexus.staging.client.StagingRepository;
import com.thoughtworks.xstream.XStream;

/**
 * Plays a host's XML transport for the staging DTO (016): builds a profile from the command line
 * ({@code --id=.. --name=.. --target-group=..}), writes it with XStream and with JAXB, reads each back and tells
 * whether the copy writes the same XML, then prints a staging repository of the profile.
 */
public class StagingExample
{
    public static void main( String[] args )
        throws Exception
    {
        Map<String, String> options = new LinkedHashMap<>();
        for ( String arg : args )
        {
            // Only a leading -- is dropped and the split stops at the first =, so --name=a=b sets
            // name to a=b. An argument without = maps to an empty string, a repeated key keeps its
            // last value, and a key never given reads back as null.
            String[] option = arg.replaceFirst( "^--", "" ).split( "=", 2 );
            options.put( option[0], option.length > 1 ? option[1] : "" );
        }

        StagingProfileDTO dto = new StagingProfileDTO();
        dto.setId( options.get( "id" ) );
        dto.setName( options.get( "name" ) );
        dto.addTargetGroup( options.get( "target-group" ) );
        dto.setRepositoryType( "maven2" );
        dto.addProperty( "created.by", "StagingExample" );

        XStream xstream = new XStream();
        xstream.processAnnotations( StagingProfileDTO.class );
        // processAnnotations applies the class's XStream annotations in both directions, and
        // allowTypes permits the DTO class for the fromXML call below.
        xstream.allowTypes( new Class[] { StagingProfileDTO.class } );
        String xml = xstream.toXML( dto );
        System.out.println( xml );
        // The check compares text, so it reports equal only when the copy writes exactly the same
        // XML, not merely equal field values.
        String again = xstream.toXML( xstream.fromXML( xml ) );
        System.out.println( "xstream round trip: " + ( xml.equals( again ) ? "equal" : "different" ) );

        JAXBContext jaxb = JAXBContext.newInstance( StagingProfileDTO.class );
        xml = marshal( jaxb, dto );
        System.out.println( xml );
        // Unmarshalling with the declared type reads the stagingProfile root element that marshal
        // wraps around the object.
        StagingProfileDTO read = jaxb.createUnmarshaller()
            .unmarshal( new StreamSource( new StringReader( xml ) ), StagingProfileDTO.class ).getValue();
        System.out.println( "jaxb round trip: " + ( xml.equals( marshal( jaxb, read ) ) ? "equal" : "different" ) );

        Date now = new Date();
        // The repository id is the profile id with -1 appended, and both of its dates are the same
        // moment.
        System.out.println( new StagingRepository( dto.getId() + "-1", StagingRepository.State.OPEN, now, now,
                                                   dto.getName(), dto.getTargetGroups().get( 0 ) ) );
    }

    private static String marshal( JAXBContext jaxb, StagingProfileDTO dto )
        throws Exception
    {
        StringWriter xml = new StringWriter();
        // Wrapping the DTO in a JAXBElement named stagingProfile supplies the root element name,
        // so marshalling uses that name for every profile.
        jaxb.createMarshaller().marshal(
            new JAXBElement<>( new QName( "stagingProfile" ), StagingProfileDTO.class, dto ), xml );
        return xml.toString();
    }
}
